package ru.valvoro.models

// Для случаев типа {
//	"content" : [
//			     "http://..",
//			     "http://.."
//	],
//	"promo_url": "http://..",
// }
// и случаев типа {
//	"content1": "http://...",
//	"content2": "http://...",
//	"promo_url": "http://.."
// }, то есть упраздняет понятие слово "контент"
data class Roll(var urls: List<String>, var promo: String? = null)
