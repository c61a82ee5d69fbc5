/*
 * Match transformer for toCamelCase that keeps only group 2, capitalized: "_list" becomes "List".
 */
package pro.sollarex.kodable.core.utils

import kotlin.text.MatchResult

internal object CamelCaseReplacer : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String {
        return match.groupValues[2].capitalize()
    }
}
