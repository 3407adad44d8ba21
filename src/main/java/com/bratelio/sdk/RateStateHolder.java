/*
 * Lazily creates and returns the single shared RateState for the process.
 */
package com.bratelio.sdk;

final class RateStateHolder {

    private static RateState state;

    static synchronized RateState getState(){
        if(state == null){
            state = new RateState();
        }
        return state;
    }
}
