/*
 * Inflates fragment_intro_two as an intro page, with no logic of its own.
 */
package com.fenlavia.matmapp.fragments.intro

import androidx.fragment.app.Fragment

import com.fenlavia.matmapp.R

class IntroTwoFragment : Fragment(R.layout.fragment_intro_two)
