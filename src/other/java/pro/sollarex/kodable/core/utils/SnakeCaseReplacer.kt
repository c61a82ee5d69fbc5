/*
 * Match transformer for toSnakeCase: "Roll" becomes "_roll" (underscore, lowercased capital, then
 * the rest).
 */
package pro.sollarex.kodable.core.utils

import kotlin.text.MatchResult

internal object SnakeCaseReplacer : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String {
        return "_${match.groupValues[2].toLowerCase()}${match.groupValues[3]}"
    }
}
