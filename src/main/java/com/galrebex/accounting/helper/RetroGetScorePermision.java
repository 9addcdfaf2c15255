package com.galrebex.accounting.helper;

/**
 * Body of the push-registration reply (registerUser, get_settings). The callers only check that
 * the call succeeded and read no field from it.
 */
public class RetroGetScorePermision {
}
