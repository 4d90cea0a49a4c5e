package com.google.android.apps.scout.util;

final class IntQuad {
  Integer first;
  Integer second;
  Integer third;
  Integer fourth;
}
