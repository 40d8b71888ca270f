/*
 * Holds the response shapes for the Aeps withdrawal, mini statement, balance inquiry and
 * transaction list calls, nested in one outer class that has no members of its own. Each wrapper
 * pairs a nullable access token and status code with a required data payload whose fields all
 * default to null.
 */
package com.fenlavia.matmapp.models

import java.util.Date

class AepsApiRespModel {

  /**
   * Because data has no default, a wrapper cannot be built without a payload.
   */
  data class AepsCashWithdrawalResModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: AepsCashWithdrawalResPayloadModel
  )


  data class AepsCashWithdrawalResPayloadModel(
    var aadhaarNo: String?= null,
    var accBalance: String?= null,
    var txnId: String?= null,
    var location: String?= null,
    var withdrawalAmt: String?= null,
    var rrn: String?= null,
    var fromAccount: String?= null,
    var balanceType: String?= null,
    var balanceIndicator: String?= null,
    var serviceCharge: Double?= null,
    var gst: Double?= null,
    var totalAmt: Double?= null
  )


  data class AepsMiniStatementsResModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: AepsMiniStatementsPayloadModel
  )


  /**
   * Equality of this data class compares statementsData by array reference, not by the lines it
   * holds.
   */
  data class AepsMiniStatementsPayloadModel(
    var txnId: Number?= null,
    var aadhaarNo: Number?= null,
    var rrn: String?= null,
    var createdOn: Date?= null,
    var statementsData: Array<String>?= null
  )

  data class BalanceInquiriesResModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: BalanceInquiriesResPayloadModel
  )


  data class BalanceInquiriesResPayloadModel(
    var aadhaarNo: Number?= null,
    var accBalance: Double?= null,
    var accountType: String?= null,
    var balanceType: String?= null,
    var balanceIndicator: String?= null
  )

  /**
   * Unlike the other wrappers, data here is a list with one entry per transaction.
   */
  data class FetchAllTransactionsModel(
    var accessToken: String? = null,
    var statusCode: Number? = null,
    var data: List<FetchAllTransactionsPayloadModel>
  )




  data class FetchAllTransactionsPayloadModel(
    var id: Number?= null,
    var aadhaarNo: Number?= null,
    var bank: String?= null,
    var accountType: String?= null,
    var status: Number?= null,
    var createdOn: Date?= null
  )

}
