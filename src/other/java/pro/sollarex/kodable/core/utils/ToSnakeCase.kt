/*
 * Prefixes each capitalized word with an underscore: "preRollUrl" becomes "pre_roll_url".
 */
package pro.sollarex.kodable.core.utils

private val snakeCaseRegex = """(([A-Z])([a-z]+))""".toRegex()

fun String.toSnakeCase(): String {
    return snakeCaseRegex.replace(this, SnakeCaseReplacer)
}
