// Stand-in for Order of the Adform tracking SDK (com.ixridor.adformtrackingsdk.entities), written for
// this project: no registry here serves it. The project's code only passes it along.
package com.ixridor.adformtrackingsdk.entities;

public class Order {
}
