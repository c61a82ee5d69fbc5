/*
 * Throws a plain Exception naming the property and type when a non-nullable property was decoded
 * as null; the message is built only on failure.
 */
package pro.sollarex.kodable.core.utils

internal fun propertyAssert(value: Any?, name: String, clz: String){
    requireCondition(value !== null){"Non nullable property '${name}' didn't decoded for type '${clz}'"}
}

private fun requireCondition(condition: Boolean, message: () -> String) {
    if (!condition) throw Exception(message.invoke())
}
