/*
 * Shows the FAQs screen with TitledActivity's title bar and back control.
 */
package com.fenlavia.matmapp.activities

class FaqsActivity : TitledActivity("FAQs")
