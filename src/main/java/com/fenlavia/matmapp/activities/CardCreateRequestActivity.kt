package com.fenlavia.matmapp.activities

import com.fenlavia.matmapp.fragments.card.CardCreateRequestSingleFragment

/** A card request: the extras cardType (1 physical, 2 virtual) and cardCat (1 gift, 2 GPR). */
class CardCreateRequestActivity : TabsActivity("Card Request", listOf("Single Card")) {
    val reqCardType: Int? by lazy { intent.getIntExtra("cardType", 0) }
    val reqCardCat: Int? by lazy { intent.getIntExtra("cardCat", 0) }

    override fun page(position: Int) = CardCreateRequestSingleFragment()
}
