/*
 * Declares an empty package-private class with no members.
 */
package com.google.android.apps.scout.content;

final class ContentUtil {}
