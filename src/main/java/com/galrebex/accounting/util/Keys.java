package com.galrebex.accounting.util;

/**
 * Names of Intent / Bundle extras; callers use name() as the key.
 */
public enum Keys {
    ActMainSelectedPager,
    PageNumber
}
