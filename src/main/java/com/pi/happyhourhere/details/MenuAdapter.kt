/*
 * Binds a fixed list of menu items to RecyclerView rows, each row showing an item's name and
 * price. The activity builds a new adapter for each tab selection, so the list is never changed
 * after construction.
 */
package com.pi.happyhourhere.details

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.happyhourhere.R
import com.pi.happyhourhere.models.MenuItem

class MenuAdapter(private val menuItems: List<MenuItem>) : RecyclerView.Adapter<MenuAdapter.MenuItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        return MenuItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        // Positions run from zero to size minus one and index the list directly; an empty list
        // shows no rows.
        return menuItems.size
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val menuItem = menuItems[position]
        holder.bindViewHolder(menuItem)
    }

    /**
     * The row is inflated without attaching to the parent, since RecyclerView attaches it itself.
     */
    inner class MenuItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_menu_item, parent, false)) {

        fun bindViewHolder(menuItem: MenuItem) {
            // Views are looked up again on each bind, as nothing is cached in the holder.
            itemView.findViewById<AppCompatTextView>(R.id.tvItemName).text = menuItem.name
            itemView.findViewById<AppCompatTextView>(R.id.tvPrice).text = menuItem.price
        }
    }
}
