/*
 * A JPA entity for the ORDERS table, unique on the CUSTOMER and PLACED pair, with named queries
 * for every order and for one customer's orders.
 */
package com.acme;

import java.util.List;

import javax.persistence.*;

@Entity
@Table(name = "ORDERS", uniqueConstraints = @UniqueConstraint(columnNames = { "CUSTOMER", "PLACED" }))
@NamedQueries({ @NamedQuery(name = "Order.all", query = "select o from Order o"),
		@NamedQuery(name = "Order.byCustomer", query = "select o from Order o where o.customer = :customer") })
public class Order {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private long id;

	@Column(nullable = false, length = 40)
	private String customer;

	private int quantity, price;

	// Lazy one-to-many to Order, declared on the getter, whose body returns null.
	@OneToMany(fetch = FetchType.LAZY, targetEntity = Order.class)
	public List<Order> getRelated() {
		return null;
	}
}
