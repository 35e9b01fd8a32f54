/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.tortavan.waptraining.Holders;

public class PaiementUserHolder{
}
