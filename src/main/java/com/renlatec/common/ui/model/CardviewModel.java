package com.renlatec.common.ui.model;

/**
 * Class representing a generic model-data holder for CardviewItem UI Elements
 */
public class CardviewModel {
}
