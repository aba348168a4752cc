/*
 * Declares an empty class whose instances carry no fields or behaviour.
 */
package com.garnevex.chop.model;

public class PlaceholderModel {
}
