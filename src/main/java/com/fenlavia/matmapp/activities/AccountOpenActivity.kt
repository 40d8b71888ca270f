/*
 * Hosts account opening in two tabs: page 0 opens accounts, and any other position shows the
 * reports.
 */
package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.ao.AoCustomerManagementFragment
import com.fenlavia.matmapp.fragments.ao.AoReportFragment

class AccountOpenActivity : TabsActivity("Account Open", listOf("Open Account", "Reports")) {
    override fun page(position: Int) = if (position == 0) AoCustomerManagementFragment() else AoReportFragment()
}
