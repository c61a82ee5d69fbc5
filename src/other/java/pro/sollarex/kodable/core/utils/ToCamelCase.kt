/*
 * Removes each separator and capitalizes the following letter: "ad_list-url" becomes "adListUrl".
 */
package pro.sollarex.kodable.core.utils

private val camelCaseRegex = """([_\-]([^_\-]+))""".toRegex()

fun String.toCamelCase(): String {
    return camelCaseRegex.replace(this, CamelCaseReplacer)
}
