/*
 * One state entry, with a nullable numeric id and name that both default to null.
 */
package com.fenlavia.matmapp.models

data class FetchStatesResPayloadModel (
    var id: Number? = null,
    var name: String? = null
)
