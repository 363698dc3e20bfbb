/*
 * Declares CategoryMapper, a class with no fields or methods.
 */
package tech.drarivo.travelbudget.moneylover_import;

public class CategoryMapper {
}
