/*
 * Wraps a string-to-string map that Placeholder_Kodable decodes from JSON.
 */
package ru.valvoro.models

class Placeholder(val map: Map<String, String>)
