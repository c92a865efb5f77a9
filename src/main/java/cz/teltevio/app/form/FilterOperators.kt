/*
 * Enumerates comparison and string-matching operators, plus a separate Undefined entry.
 */
package cz.teltevio.app.form

enum class FilterOperators {
    Equal,
    NotEqual,
    GreaterThan,
    GreaterThanOrEqual,
    LessThanOrEqual,
    LessThan,
    Contains,
    DoesNotContain,
    DoesNotStartWith,
    StartsWith,
    Undefined
}
