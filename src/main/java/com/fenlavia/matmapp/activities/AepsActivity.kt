/*
 * Hosts AePS in two tabs: page 0 runs transactions, and any other position shows the reports.
 */
package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.aeps.AepsReportFragment
import com.fenlavia.matmapp.fragments.aeps.AepsTransactionFragment

class AepsActivity : TabsActivity("AePS", listOf("Transaction", "Reports")) {
    override fun page(position: Int) = if (position == 0) AepsTransactionFragment() else AepsReportFragment()
}
