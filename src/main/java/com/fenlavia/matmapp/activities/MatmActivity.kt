/*
 * Hosts mATM in two tabs: page 0 runs transactions, and any other position shows the reports.
 */
package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.matm.MatmReportsFragment
import com.fenlavia.matmapp.fragments.matm.MatmTransactionFragment

class MatmActivity : TabsActivity("mATM", listOf("Transaction", "Reports")) {
    override fun page(position: Int) = if (position == 0) MatmTransactionFragment() else MatmReportsFragment()
}
