package com.renlatec.common.subscription.network.responses;

/**
 * Seasonal paywall promotion, as the promotion config names it.
 */
public enum PaywallPromotionTypes {
  NONE, BLACK_FRIDAY, CYBER_MONDAY
}
