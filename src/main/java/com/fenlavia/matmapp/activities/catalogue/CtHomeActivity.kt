/*
 * Shows the catalogue home screen as eight category rows and opens CtItemsActivity when one is
 * tapped. onCreate looks up each row by id and registers the activity itself as the click
 * listener, so all taps go through one onClick that branches on the view id. Each branch builds an
 * explicit Intent for CtItemsActivity and attaches an Int extra under the key "id" before starting
 * it.
 */
package com.fenlavia.matmapp.activities.catalogue

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.fenlavia.matmapp.R

class CtHomeActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Each lateinit row is assigned in onCreate after setContentView, since findViewById before
     * that finds no views; reading a row before assignment throws.
     */
    lateinit var osCatLl: LinearLayout
    lateinit var hkCatLl: LinearLayout
    lateinit var cdCatLl: LinearLayout
    lateinit var ctCatLl: LinearLayout
    lateinit var ghCatLl: LinearLayout
    lateinit var cpCatLl: LinearLayout
    lateinit var sgCatLl: LinearLayout
    lateinit var lsCatLl: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ct_home)
        osCatLl = findViewById(R.id.ct_home_cat_os_ll)
        hkCatLl = findViewById(R.id.ct_home_cat_hk)
        cdCatLl = findViewById(R.id.ct_home_cat_cd_ll)
        ctCatLl = findViewById(R.id.ct_home_cat_ct_ll)
        ghCatLl = findViewById(R.id.ct_home_cat_gh_ll)
        cpCatLl = findViewById(R.id.ct_home_cat_cp_ll)
        sgCatLl = findViewById(R.id.ct_home_cat_sg_ll)
        lsCatLl = findViewById(R.id.ct_home_cat_ls_ll)


        // Because the activity is the one shared listener, a new row needs both a
        // setOnClickListener call here and a matching branch in onClick, or its taps do nothing.
        osCatLl.setOnClickListener(this)
        hkCatLl.setOnClickListener(this)
        cdCatLl.setOnClickListener(this)
        ctCatLl.setOnClickListener(this)
        ghCatLl.setOnClickListener(this)
        cpCatLl.setOnClickListener(this)
        sgCatLl.setOnClickListener(this)
        lsCatLl.setOnClickListener(this)
    }

    /**
     * v may be null. The safe call then gives null, which matches no branch, so no activity
     * starts.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ct_home_cat_os_ll -> {
                // this@CtHomeActivity supplies the activity as the Intent's Context, and the class
                // reference makes the Intent explicit, so it targets CtItemsActivity directly.
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                // The same key and value, "id" set to 1, appear in all eight branches, so
                // CtItemsActivity gets identical extras whichever row is tapped.
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_hk -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_cd_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_ct_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_gh_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_cp_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_sg_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
            R.id.ct_home_cat_ls_ll -> {
                val intent = Intent(this@CtHomeActivity,CtItemsActivity::class.java)
                intent.putExtra("id",1)
                startActivity(intent)
            }
        }
    }
}
