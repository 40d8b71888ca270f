/*
 * Holds a lot-processing response: status code, message and a single numeric data value.
 */
package com.fenlavia.matmapp.models

data class ProcessLotRespModel (
    var statusCode : Number? = null,
    var message : String? = null,

    var data : Number? = null
)
