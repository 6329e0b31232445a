// Stand-in for the Taku (AnyThink) ad SDK, an ad service that cannot be reached here: the shown
// ad's details, which a local ad does not have.
package com.anythink.core.api;

public class ATAdInfo {}
