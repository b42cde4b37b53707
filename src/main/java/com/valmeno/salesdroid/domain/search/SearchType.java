package com.valmeno.salesdroid.domain.search;

/**
 * Enum to distinguish between different types of search.
 */
public enum SearchType {
    CUST,       // Customer search
    USER,       // User search
    ITEM,       // Item search
    ORDER,      // Order search
    CATEGORY,   // Category search
    SALESMAN,   // Salesman search
    GENERAL     // General settings search
}
