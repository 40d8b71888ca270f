/*
 * Shows the BBPS transactions report layout, with no code of its own.
 */
package com.fenlavia.matmapp.fragments.bbps

import androidx.fragment.app.Fragment

import com.fenlavia.matmapp.R

class BbpsTxnsReportFragment : Fragment(R.layout.fragment_bbps_txns_report)
