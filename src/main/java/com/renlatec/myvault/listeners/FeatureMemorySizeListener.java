/*
 * Callback receiving one long size value when a measurement finishes.
 */
package com.renlatec.myvault.listeners;

public interface FeatureMemorySizeListener {

  void onFinished(long size);
}
