/*
 * Shows the FASTag screen with TitledActivity's title bar and back control.
 */
package com.fenlavia.matmapp.activities

class FasTagSplashScreenActivity : TitledActivity("FASTag")
