/*
 * Groups request models: a header carrying an access token and user id, and an update request that
 * bundles that header with a transaction payload.
 */
package com.fenlavia.matmapp.models

class RequestModel{
    data class HeaderReqModel(
        val accessToken : String? = null,
        val userId: Long? = null
    )
    data class TransDtlsUpdateReqModel(
        val header:HeaderReqModel,
        val payload : RespModel.NsdlInitTransRespModel
    )


    /**
     * Has the same fields as HeaderReqModel but is a separate type, so the two are never equal to
     * each other.
     */
    data class ReqDataModel(
        val accessToken : String? = null,
        val userId: Long? = null
    )
}
