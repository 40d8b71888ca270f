/*
 * Shows the Policies screen with TitledActivity's title bar and back control.
 */
package com.fenlavia.matmapp.activities

class PoliciesActivity : TitledActivity("Policies")
