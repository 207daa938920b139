/*
 * Immutable fraction with a long numerator and a long denominator. Arithmetic returns new
 * instances and never reduces to lowest terms, and values convert to a float, a truncated long, or
 * one of two text forms.
 */
package com.google.libvpx;

public class Rational {
    private final long den;
    private final long num;

    /**
     * Zero is stored as 0/1, so the denominator stays nonzero for toFloat and toLong.
     */
    public Rational() {
        this.num = 0;
        this.den = 1;
    }

    public Rational(long num, long den) {
        this.num = num;
        this.den = den;
    }

    /**
     * Each string is parsed with Integer.parseInt, so it must fit in int range even though the
     * fields are long. Non-numeric or out-of-range text throws NumberFormatException.
     */
    public Rational(String num, String den) {
        this.num = Integer.parseInt(num);
        this.den = Integer.parseInt(den);
    }

    public long num() {
        return this.num;
    }

    public long den() {
        return this.den;
    }

    /**
     * Numerators and denominators are multiplied directly, with no reduction and no overflow
     * check. For example, 2/3 times 3/4 gives 6/12, not 1/2.
     */
    public Rational multiply(Rational other) {
        return new Rational(this.num * other.num(), this.den * other.den());
    }

    public Rational multiply(int val) {
        return new Rational(this.num * ((long) val), this.den);
    }

    /**
     * The fields are swapped without any check, so the reciprocal of 0/1 is 1/0, and its toLong
     * then throws ArithmeticException.
     */
    public Rational reciprocal() {
        return new Rational(this.den, this.num);
    }

    public float toFloat() {
        return ((float) this.num) / ((float) this.den);
    }

    /**
     * Long division truncates toward zero: 7/2 gives 3 and -7/2 gives -3.
     */
    public long toLong() {
        return this.num / this.den;
    }

    /**
     * Only a denominator of exactly 1 prints as a bare number: 5/1 prints "5", but 4/2 prints
     * "4/2".
     */
    public String toString() {
        if (this.den == 1) {
            return new StringBuilder(String.valueOf(this.num)).toString();
        }
        return new StringBuilder(String.valueOf(this.num)).append("/").append(this.den).toString();
    }

    /**
     * The denominator is always included, so 16/9 gives "16:9" and 5/1 gives "5:1".
     */
    public String toColonSeparatedString() {
        return new StringBuilder(String.valueOf(this.num)).append(":").append(this.den).toString();
    }
}
