package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.dmr.DmrTransInitFragment
import com.fenlavia.matmapp.fragments.dmr.reports.DmrReportTransactionsFragment

/** Money transfer to one recipient, whose id comes as the extra "id". */
class DmrTransactionActivity : TabsActivity("Money Transfer", listOf("Transaction", "Reports")) {
    val recpId: String? by lazy { intent.getStringExtra("id") }

    override fun page(position: Int) = if (position == 0) DmrTransInitFragment() else DmrReportTransactionsFragment()
}
