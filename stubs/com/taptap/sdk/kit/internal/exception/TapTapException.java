// Stand-in for the TapTap SDK, a sign-in service that cannot be reached here: a failed request.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {}
