// Stand-in for the Smaato SDK's exception that an ad listener may throw (an ad network's library).
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
