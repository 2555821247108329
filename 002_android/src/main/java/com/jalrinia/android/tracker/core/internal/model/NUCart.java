package com.jalrinia.android.tracker.core.internal.model;

import com.google.gson.annotations.Expose;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Internal Data representation for cart.
 *
 */
public class NUCart {
	
	/**
	 * Add and remove never recompute this, so the caller must set it to match the items.
	 */
	@Expose private double total = 0;
	@Expose private List<NUCartItem> items;
	
	private NUPurchaseDetails details;
	private boolean tracked = false; //to check if the user is completed the purchase. if completed this will be true.
	
	public double getTotal() {
		return total;
	}
	
	public void setTotal(double total) {
		this.total = total;
	}
	
	public List<NUCartItem> getItems() {
		return items;
	}
	
	public void setItems(List<NUCartItem> items) {
		this.items = items;
	}
	
	public NUCart() {
		items = new ArrayList<NUCartItem>();
	}

	
	public NUPurchaseDetails getDetails() {
		return details;
	}

	
	public void setDetails(NUPurchaseDetails details) {
		this.details = details;
	}
	
	/**
	 * 
	 * Method to add Or update the {@link NUCartItem#getQuantity()}
	 * if {@link NUCartItem#getQuantity()} reaches 0 then it will remove the
	 * {@link NUCartItem} from the cart.
	 * 
	 * @param cartItem
	 * @return true if successfully added or updated.
	 */
	public boolean addOrUpdateItem(NUCartItem cartItem){
		if(items==null){
			items = new ArrayList<NUCartItem>();
		}
		// A zero or negative quantity removes the item by id instead of storing it. The result is
		// false when no item has that id.
		if(cartItem.getQuantity()<=0){
			return removeCartItem(cartItem.getId());
		}
		// Matching uses NUCartItem.equals, and every equal entry gets the new quantity. Only the
		// quantity is copied; other fields of the passed item are dropped.
		if(items.contains(cartItem)){
			for (NUCartItem next : items) {
				if(next.equals(cartItem)){
					next.setQuantity(cartItem.getQuantity());
				}
			}
		}else{
			items.add(cartItem);
		}
		return true;
	}
	
	/**
	 * 
	 * Method to remove {@link NUCartItem} by {@link NUCartItem#getId()}
	 * 
	 * @param id 
	 * @return true if removed successfully.
	 */
	public boolean removeCartItem(String id){
		if(StringUtil.isEmpty(id)){
			return false;
		}
		if(items==null || items.isEmpty()){
			return false;
		}
		NUCartItem remove = null;
		for (NUCartItem next : items) {
			// Matches by id, not by equals as in adding. Only the first item with this id is
			// removed.
			if(next.getId().equals(id)){
				remove = next;
				break;
			}
		}
		if(remove!=null){
			items.remove(remove);
			return true;
		}
		return false;
	}
	
	public boolean isTracked() {
		return tracked;
	}

	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

}
