// Stand-in for the picture library's loader (net.tsz.afinal.FinalBitmap): the app only declares unused
// fields of this type, so the class is empty.
package net.tsz.afinal;

/**
 * Empty here, unlike the real class, which loads and caches pictures.
 */
public class FinalBitmap {
}
