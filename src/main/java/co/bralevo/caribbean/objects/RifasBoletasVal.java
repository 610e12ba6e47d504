/*
 * Declares no fields or methods; only the implicit default constructor exists.
 */
package co.bralevo.caribbean.objects;

public class RifasBoletasVal {
}
