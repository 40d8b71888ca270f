/*
 * Shows a wallet history screen with a grouped bar chart and a pie chart, both filled from one
 * server call. onCreateView sets mContext and the progress dialog, then calls barChart(), which
 * builds the request from the stored user's credentials. fetchWalletChartDetails posts that
 * request through the shared Volley queue. On status 2000 its listener draws the debit and credit
 * counts as a grouped bar chart and then passes the same payload to pichart for the debited
 * amounts. Any other status, a parse failure or a network error ends in a toast, and the progress
 * dialog is hidden on each of these paths.
 */
package com.fenlavia.matmapp.fragments.statistics

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fenlavia.matmapp.R
import com.fenlavia.matmapp.configs.CoreUrls
import com.fenlavia.matmapp.configs.MyConfig
import com.fenlavia.matmapp.models.FetchWalletChartRespModel
import com.fenlavia.matmapp.models.FetchWalletChartRespPayloadModel
import com.fenlavia.matmapp.networks.VolleySingleton
import com.fenlavia.matmapp.utils.ProgressBarDialog
import com.fenlavia.matmapp.utils.SharedPrefManager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.gson.Gson

import org.json.JSONObject

class StatisticsWalletHistoryFragment : Fragment() {
    /**
     * These lateinit fields are assigned only in onCreateView, so using any of them before the
     * view exists throws UninitializedPropertyAccessException.
     */
    lateinit var progressBar: Dialog
    lateinit var mContext: Context
    lateinit var walletBarChart: BarChart
    lateinit var pieChart: PieChart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_statistics_wallet_history, container, false)

        // This must come first because both ProgressBarDialog and barChart() below read mContext.
        mContext = view.context

        progressBar = ProgressBarDialog.progressDialog(mContext)

        walletBarChart = view.findViewById(R.id.sts_wh_barchart)

        pieChart = view.findViewById(R.id.sts_wh_piechart)

        // The network request is started again each time the view is created.
        barChart()

        return view
    }


    /**
     * Builds one slice per debited amount, labelled with the chart label at the same index, so
     * amounts [100, 50] with labels ["Jan", "Feb"] give slices 100 "Jan" and 50 "Feb". A null list
     * throws NullPointerException, and fewer labels than amounts throws IndexOutOfBoundsException;
     * the caller's catch turns either into a toast.
     */
    fun pichart(data: FetchWalletChartRespPayloadModel?) {
        val amtDebArry = arrayListOf<PieEntry>()
        var count = 0
        data?.amtDebited?.data!!.forEach {
            amtDebArry.add(PieEntry(it.toFloat(),data?.chartLabels?.get(count)))
            Log.d("response","ffffff: $count ")
            count++
        }
        Log.d("response","pichart: $amtDebArry")
        val pieDataSet = PieDataSet(amtDebArry,"Debited");
        val pieData = PieData(pieDataSet);
        pieChart.setData(pieData);
        pieChart.getDescription().setText("");
        pieChart.setCenterText("Debited");
        pieChart.getAnimation();
    }

    /**
     * The body nests a header holding the access token and user id, and a payload selecting
     * chartType 0 and historyType 1.
     */
    fun barChart() {
        val user = SharedPrefManager.getInstance(mContext).user

        val header = JSONObject()
        header.put("accessToken", user.accessToken)
        header.put("userId", user.userId)

        val payload = JSONObject()
        payload.put("chartType", 0)
        payload.put("historyType", 1)

        val reqData = JSONObject()
        reqData.put("header", header)
        reqData.put("payload", payload)

        fetchWalletChartDetails(reqData)
    }


    private fun fetchWalletChartDetails(reqData: JSONObject) {
        // The dialog is hidden again in the success, catch and error branches.
        progressBar.show()
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, CoreUrls.FETCH_WALLET_CHART_DTLS,
            reqData,
            Response.Listener { response ->
                progressBar.hide()

                try {

                    val respData = Gson().fromJson(response.toString(), FetchWalletChartRespModel::class.java)

                    // Comparing as strings matches whether statusCode is parsed as a number or as
                    // text.
                    if (respData.statusCode.toString() == "2000") {

                        val noOfDebArry = arrayListOf<BarEntry>()
                        // Entries start at x = 1, but groupBars below recomputes every bar's x
                        // position from 0.
                        var count = 1f

                        respData.data?.noOfDebited?.data!!.forEach {
                            noOfDebArry.add(BarEntry(count, it.toFloat()))
                            count++
                        }

                        val noOfCdtsArry = arrayListOf<BarEntry>()
                        count = 1f
                        respData.data?.noOfCredited?.data!!.forEach {
                            noOfCdtsArry.add(BarEntry(count, it.toFloat()))
                            count++
                        }

                        val debits = BarDataSet(noOfDebArry, "No Of Debits")
                        debits.color = Color.RED

                        val credits = BarDataSet(noOfCdtsArry, "No Of Credits")
                        credits.color = Color.GREEN

                        val data = BarData(debits, credits)
                        walletBarChart.isFitBars = true
                        walletBarChart.data = data
                        walletBarChart.description.text = ""
                        walletBarChart.animateY(2000)

                        val xAxisLabel = respData.data?.chartLabels

                        val xAxis = walletBarChart.xAxis
                        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
                        xAxis.isCenterAxisLabels = true
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        xAxis.granularity = 1f
                        xAxis.isGranularityEnabled = true

                        walletBarChart.isDragEnabled = true
                        // Only three x units, which is three groups at the width computed below,
                        // are visible at once; dragging scrolls to the rest.
                        walletBarChart.setVisibleXRangeMaximum(3F)

                        // Group width is (barWidth + barSpace) × 2 data sets + groupSpace = (0.12
                        // + 0.09) × 2 + 0.58 = 1.0. Each group therefore spans one x unit, and
                        // with groupCount 7 the axis maximum is 7 whatever the number of entries.
                        val groupCount = 7
                        val barSpace = 0.09f
                        val groupSpace = 0.58f

                        // The bar width must be set before getGroupWidth is called, because the
                        // group width computed below depends on it.
                        data.barWidth = 0.12f

                        walletBarChart.xAxis.axisMinimum = 0f
                        walletBarChart.xAxis.axisMaximum =
                            0f + walletBarChart.barData.getGroupWidth(groupSpace, barSpace) * groupCount
                        walletBarChart.axisLeft.axisMinimum = 0f

                        // Centred labels with granularity 1 put label index i at the centre of
                        // group i, which is x = i + 0.5.
                        walletBarChart.groupBars(0f, groupSpace, barSpace)


                        walletBarChart.invalidate()

                        // The pie is built only after the bar chart succeeds, and any exception it
                        // throws reaches the same catch.
                        pichart(respData.data)

                    }
                    else{
                        // Shows the server's message; if the response has no "message" key,
                        // getString throws and the catch shows that error instead.
                        Toast.makeText(mContext,  response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    progressBar.hide()
                    Log.d("response", "Error => $e")
                    Toast.makeText(mContext,  e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("response", "Volley error => $error")
                Toast.makeText(mContext,  error.localizedMessage, Toast.LENGTH_SHORT).show()
                progressBar.hide()
            })

        // The timeout comes from MyConfig, while the retry count and backoff multiplier stay at
        // Volley's defaults.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(MyConfig.API_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest)
    }

}
