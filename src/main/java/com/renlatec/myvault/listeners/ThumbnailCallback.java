/*
 * Callback receiving the resized image bytes as a single array.
 */
package com.renlatec.myvault.listeners;

public interface ThumbnailCallback {
  void onResult(byte[] resizedByteArray);
}
