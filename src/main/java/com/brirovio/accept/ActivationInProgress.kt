package com.brirovio.accept

/** A second launch while another is awaiting a result. */
public data object ActivationInProgress : AcceptException("an activateTerminal() launch is already awaiting a result")
