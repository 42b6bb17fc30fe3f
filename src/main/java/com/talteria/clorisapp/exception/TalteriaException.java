/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.talteria.clorisapp.exception;

public class TalteriaException extends RuntimeException {

    public TalteriaException(String message) {
        super(message);
    }

}
