/*
 * Unchecked exception with no fields; only its type carries meaning.
 */
package ZalteVan.ZalteVanImpl;

class TooBigException extends RuntimeException {}
