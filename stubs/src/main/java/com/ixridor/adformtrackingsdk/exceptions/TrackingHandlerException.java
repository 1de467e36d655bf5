// Stand-in for TrackingHandlerException of the Adform tracking SDK
// (com.ixridor.adformtrackingsdk.exceptions), written for this project: no registry here serves it.
package com.ixridor.adformtrackingsdk.exceptions;

public class TrackingHandlerException extends Exception {

    public TrackingHandlerException(String message) {
        super(message);
    }
}
