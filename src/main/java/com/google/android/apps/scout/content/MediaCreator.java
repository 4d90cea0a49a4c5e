/*
 * Hands each parcel to the Media parcel constructor, which must read fields in the order they were
 * written.
 */
package com.google.android.apps.scout.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates {@link Notification.Media} items from parcels.
 */
final class MediaCreator implements Parcelable.Creator<Notification.Media> {

  @Override
  public Notification.Media createFromParcel(Parcel in) {
    return new Notification.Media(in);
  }

  @Override
  public Notification.Media[] newArray(int size) {
    return new Notification.Media[size];
  }
}
