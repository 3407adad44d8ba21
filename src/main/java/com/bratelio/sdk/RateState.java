/*
 * Process-wide rate prompt state: the last fetched probability and whether the prompt was shown.
 */
package com.bratelio.sdk;

final class RateState {
    String probability;
    boolean shown;
}
