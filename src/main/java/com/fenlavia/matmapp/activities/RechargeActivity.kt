/*
 * Shows the Recharge screen with TitledActivity's title bar and back control.
 */
package com.fenlavia.matmapp.activities

class RechargeActivity : TitledActivity("Recharge")
