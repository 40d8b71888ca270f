/*
 * Hosts prepaid cards in two tabs: page 0 issues cards, and any other position shows the card
 * reports.
 */
package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.card.CardIssuanceFragment
import com.fenlavia.matmapp.fragments.card.CardReportsFragment

class CardActivity : TabsActivity("Prepaid Cards", listOf("Card Issuance", "Reports")) {
    override fun page(position: Int) = if (position == 0) CardIssuanceFragment() else CardReportsFragment()
}
