/*
 * Declares PaiementUserAdapter, an empty class with no fields or methods.
 */
package com.tortavan.waptraining.Adapters;

public class PaiementUserAdapter {
}
