/*
 * Declares an empty public class with no fields or methods.
 */
package it.melrotra.data;

public class Report {

}
