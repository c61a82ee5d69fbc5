/*
 * One ad roll: required params and a required list of item entries.
 */
package ru.valvoro.models

class SirenAdRoll (val params: SirenAdRollParams, val items: List<SirenAdItem>)
