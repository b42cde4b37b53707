/*
 * Declares a mapper class that holds no fields or methods.
 */
package com.valmeno.salesdroid.data.local.mapper;

public class SectionMapper {
}
