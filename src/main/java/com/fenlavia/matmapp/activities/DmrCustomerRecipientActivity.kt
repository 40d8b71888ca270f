package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.dmr.DmrAddRecipientFragment
import com.fenlavia.matmapp.fragments.dmr.DmrManageRecipientsFragment

/** The recipients of one DMR customer, whose id comes as the extra "id". */
class DmrCustomerRecipientActivity : TabsActivity("Recipients", listOf("Add Recipient", "Manage Recipients")) {
    val custId: String? by lazy { intent.getStringExtra("id") }

    override fun page(position: Int) = if (position == 0) DmrAddRecipientFragment() else DmrManageRecipientsFragment()
}
