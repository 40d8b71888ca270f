/*
 * Wraps a single non-null refId string, which has no default value and so must be passed when an
 * instance is created.
 */
package com.fenlavia.matmapp.models

data class CardLotsModel (
    val refId: String
)
